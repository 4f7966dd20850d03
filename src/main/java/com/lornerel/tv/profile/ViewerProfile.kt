package com.lornerel.tv.profile

/**
 * Who is watching. [key] is the profile name that favourites, hidden categories, category orders
 * and recently viewed rows are stored under: "Kids" for the Kids profile, "Me" for the others.
 */
enum class ViewerProfile(val key: String) {
    Kids("Kids"),
    Adults("Me"),
    Admin("Me")
}
