/*
 * Integer codes for the three fire modes, cycled in order 0, 1, 2.
 */
package com.qualenix.ak47;

class FireMode
{
    // Fire Mode types
    public static final int FIRE_MODE_AUTO = 0;
    public static final int FIRE_MODE_SINGLE = 1;
    public static final int FIRE_MODE_LOCK = 2;
}
