/*
 * Builds a tutorial of ShowcaseView steps in the order they are added and shows them one at a
 * time. A step without explicit text gets its title and description from string resources named by
 * prefix and step number. show takes the first step, and hiding each step deploys the next. When
 * no step is left, the complete listener runs.
 */
package com.almetro.betsim.android.ui.helpers

import android.app.Activity
import android.view.View
import com.github.amlcurran.showcaseview.ShowcaseView
import com.github.amlcurran.showcaseview.targets.ViewTarget
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnCompleteTutorialListener
import com.almetro.betsim.android.ui.listeners.ShowcaseViewOnHide
import java.util.LinkedList

class TutorialMaker(val activity: Activity, val prefix: String)
{
	/**
	 * This is the queue of pending steps; show and each hide take from its front.
	 */
	protected var steps: LinkedList<ShowcaseView.Builder>

	init
	{
		steps = LinkedList()
	}

	protected var onCompleteTutorialListener: OnCompleteTutorialListener? = null
	fun setOnCompleteListener(onCompleteTutorialListener: OnCompleteTutorialListener): TutorialMaker
	{
		this.onCompleteTutorialListener = onCompleteTutorialListener
		return this
	}

	fun setOnCompleteListener(onComplete: ()->Unit): TutorialMaker
	{
		this.onCompleteTutorialListener = object : OnCompleteTutorialListener {
			override fun onComplete() = onComplete.invoke()
		}
		return this
	}

	/**
	 * The resource name is prefix_countStep_type, e.g. step 2 gives "<prefix>_2_title".
	 * A missing resource yields an empty string.
	 */
	private fun getString(countStep: Int, type: String): String
	{
		val resources = activity.resources
		var text = ""

		try
		{
			// getIdentifier returns 0 for an unknown name, and getString then throws, so the empty
			// default is kept.
			text = resources.getString(resources.getIdentifier(prefix + "_" + countStep + "_" + type, "string", activity.packageName))
		}
		catch (ignored: Exception) {}

		return text
	}

	private fun getTitle(countStep: Int): String = getString(countStep, "title")
	private fun getDescription(countStep: Int): String = getString(countStep, "description")

	fun addStep(targetView: View? = null, style: Int = R.style.BetsimGuide, title: String? = null, description: String? = null): TutorialMaker
	{
		// Steps are numbered from 1, so a third addStep with no title reads "<prefix>_3_title".
		val stepNumber = steps.size + 1
		val titleText = title ?: getTitle(stepNumber)
		val descriptionText = description ?: getDescription(stepNumber)

		var builder = ShowcaseView.Builder(activity).withNewStyleShowcase().withMaterialShowcase().blockAllTouches().setStyle(style)

		// Empty text leaves the field unset, whether it comes from a missing resource or is passed
		// in.
		if (titleText.isNotEmpty())
			builder = builder.setContentTitle(titleText)

		if (descriptionText.isNotEmpty())
			builder = builder.setContentText(descriptionText)

		if (targetView != null)
		{
			builder = builder.setTarget(ViewTarget(targetView))
			// The drawer uses the target's current width and height, which are zero if the view
			// has not been laid out.
			builder = builder.setShowcaseDrawer(DrawlerRectangleShowCase(activity, targetView.width.toFloat(), targetView.height.toFloat(), Util.getColor(activity, R.color.colorOverlightTutorial)))
		}

		steps.add(builder)

		return this
	}

	private fun deploy(builder: ShowcaseView.Builder?)
	{
		// A null builder means the queue is empty, and the complete listener then fires. It also
		// fires when build returns null.
		if (builder?.setShowcaseEventListener(ShowcaseViewOnHide { deploy(if (steps.size > 0) steps.removeFirst() else null) }) == null || builder.build() == null)
			onCompleteTutorialListener?.onComplete()
	}

	/**
	 * removeFirst throws NoSuchElementException if no step was added.
	 */
	fun show() = deploy(steps.removeFirst())
}
