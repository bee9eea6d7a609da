package com.almetro.betsim.android

import android.widget.TabHost
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/**
 * Robolectric's own TabHost shadows keep tabs out of the TabWidget, unlike a phone. Named in
 * robolectric.properties, these empty shadows take their place, so TabHost runs its real code.
 */
@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class RealTabSpec
