/*
 * Pairs a menu option's title with an icon resource number.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home

class MenuOptionModel(var title: String, var icon: Int)
