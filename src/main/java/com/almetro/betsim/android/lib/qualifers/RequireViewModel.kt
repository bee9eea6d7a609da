/*
 * Runtime-retained class annotation that names a BaseViewModel subclass, so the class it is put on
 * can be matched to that view model through reflection.
 */
package com.almetro.betsim.android.lib.qualifers

import com.almetro.betsim.android.viewmodel.BaseViewModel
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RequireViewModel(val value: KClass<out BaseViewModel>)
