package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models

/** The reply of lodging a complaint has the shape of SubmitComplainModel. */
typealias LodgeComplainModel = SubmitComplainModel
