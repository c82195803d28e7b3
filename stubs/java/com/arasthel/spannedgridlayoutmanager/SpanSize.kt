/*
 * Stand-in for com.arasthel.spannedgridlayoutmanager.SpanSize (SpannedGridLayoutManager), which
 * Maven Central does not serve: how many columns and rows one item covers.
 */
package com.arasthel.spannedgridlayoutmanager

class SpanSize(val width: Int, val height: Int)
