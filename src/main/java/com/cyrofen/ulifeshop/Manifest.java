/*
 * Exposes a custom permission name as a shared string constant.
 */
package com.cyrofen.ulifeshop;

final public class Manifest
{
    final public static class permission
    {
        /**
         * Callers get this value copied in when they compile.
         */
        public final static String JPUSH_MESSAGE = "com.cyrofen.ulifeshop.permission.JPUSH_MESSAGE";
    }
}
