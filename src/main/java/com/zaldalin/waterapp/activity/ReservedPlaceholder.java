/*
 * Declares ReservedPlaceholder, an empty package-private class with no members.
 */
package com.zaldalin.waterapp.activity;

class ReservedPlaceholder {
}
