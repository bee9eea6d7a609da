/*
 * Runs a rewarded-video countdown as a singleton that publishes the seconds left and a finished
 * flag through LiveData. start() takes its finish time from an encrypted preferences store, or
 * sets it to server time plus the configured minutes and saves it there. resume() then schedules a
 * Timer that posts a Runnable to a Handler every second. That Runnable moves a local clock forward
 * and either posts the remaining seconds or calls finish(). The shared flags isStart and isPause
 * decide whether start() and resume() do anything, so stop() or pause() must come first.
 */
package com.almetro.betsim.android.data.managers

import android.content.Context
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import at.favre.lib.armadillo.Armadillo
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.utils.DateUtil
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

object CountDownVideoManager : BaseManager() {
    private val mutableDiffInSecsLiveData = MutableLiveData<Long>()
    val diffInSecsLiveData: LiveData<Long>
        get() = mutableDiffInSecsLiveData
    
    private val mutableIsFinishLiveData = MutableLiveData<Boolean>()
    val isFinishLiveData: LiveData<Boolean>
        get() = mutableIsFinishLiveData
    
    private const val keyFinish = "timestampFinish"
    
    /**
     * Config value in minutes, cast through Number so any numeric type is accepted; it is read
     * again on each load of the finish time.
     */
    var timeCountDown = (getConfig("time_countdown_video_rewarded") as Number).toInt()
        private set
    private var timer = Timer()
    private var datetimeInit: DateUtil = DateUtil(App.timestampServer)
    private var datetimeFinish: DateUtil = DateUtil(App.timestampServer).addMinutes(timeCountDown)
    
    private var isStart = false
    private var isPause = true
    private var isFinish = false
    
    private fun loadDateTimeFinish(context: Context, currentTimestamp: Long) {
        timeCountDown = (getConfig("time_countdown_video_rewarded") as Number).toInt()
        
        val prefs = Armadillo.create(context, "countdownVideo")
            .encryptionFingerprint(context)
            .build()
        val editor = prefs.edit()
        
        // A saved finish time is reused, so the countdown keeps its end across restarts. Only a
        // missing key yields a new one: server time T with 30 minutes stores T plus 30 minutes.
        if (prefs.contains(keyFinish)) {
            datetimeFinish = DateUtil(prefs.getLong(keyFinish, currentTimestamp))
        } else {
            datetimeFinish = DateUtil(currentTimestamp).addMinutes(timeCountDown)
            editor.putLong(keyFinish, datetimeFinish.getTimeStamp()).apply()
        }
    }
    
    fun start(context: Context) {
        if (isStart) return
        
        val serverTimestamp = App.timestampServer
        datetimeInit = DateUtil(serverTimestamp)
        loadDateTimeFinish(context, serverTimestamp)
        resume()
    }
    
    private fun finish() {
        stop()
        
        isFinish = true
        mutableIsFinishLiveData.postValue(isFinish)
    }
    
    /**
     * Removing the key makes the next load compute a fresh finish time. stop() comes before
     * start() because start() returns early while isStart is true.
     */
    fun reset(context: Context) {
        val prefs = Armadillo.create(context, "countdownVideo")
            .encryptionFingerprint(context)
            .build()
        
        prefs.edit().run {
            remove(keyFinish)
            apply()
        }
        
        stop()
        start(context)
    }
    
    fun stop() {
        timer.cancel()
        timer.purge()
        // A cancelled Timer cannot take new tasks, so it is replaced; with no timer running, the
        // next start may resume.
        timer = Timer()
        
        isStart = false
        isPause = true
        isFinish = false
    }
    
    fun pause() {
        // Only isPause changes here, so start() still returns early and only resume() schedules
        // ticks again.
        timer.cancel()
        timer.purge()
        timer = Timer()
        
        isPause = true
    }
    
    fun resume() {
        // This guard keeps a second task from being scheduled on a running timer. isPause starts
        // true, so the first start() passes it.
        if (!isPause) return
        
        // The local clock restarts from server time here. Each tick then adds one second to it
        // instead of reading the server again.
        datetimeInit = DateUtil(App.timestampServer)
        
        val handler = Handler()
        val doAsynchronousTask = object : TimerTask() {
            override fun run() {
                handler.post(countDownHandler)
            }
        }
        timer.schedule(doAsynchronousTask, 0, 1000)
        
        isFinish = false
        mutableIsFinishLiveData.postValue(isFinish)
        isStart = true
        isPause = false
    }
    
    private var countDownHandler: Runnable = object : Runnable {
        override fun run() {
            datetimeInit.addSeconds(1)
            
            var timeDifference = DateUtil.getDiff(datetimeInit, datetimeFinish, TimeUnit.SECONDS)
            // Makes the value negative whenever the finish lies before the current time, so two
            // seconds past it gives -2 and an overrun ends the countdown.
            if (datetimeFinish.beforeDate(datetimeInit)) timeDifference *= -1
            
            if (timeDifference <= 0) {
                finish()
                return
            }
            
            mutableDiffInSecsLiveData.postValue(timeDifference)
        }
    }
}
