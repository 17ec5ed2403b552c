package com.fennelin.consumerconnect.ssgcapp.host

import android.widget.Filter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * android.widget.Filter as on a device. Robolectric's own shadow filters on the calling (main)
 * thread, where the Places search's wait for its Task (Tasks.await) is refused; this one lets the
 * framework's Filter run, which filters on its worker thread and publishes on the main thread.
 */
@Implements(Filter::class)
class DeviceFilter {
    @RealObject
    private lateinit var real: Filter

    @Implementation
    protected fun filter(constraint: CharSequence?, listener: Filter.FilterListener?) =
        reflector(FilterReflector::class.java, real).filter(constraint, listener)

    @ForType(Filter::class)
    interface FilterReflector {
        @Direct
        fun filter(constraint: CharSequence?, listener: Filter.FilterListener?)
    }
}
