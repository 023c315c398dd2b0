// Stand-in for the ad service SDK: the screen that offers a reward for downloading an ad's app.
package com.dratetia.support.ad.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dratetia.support.ad.data.CLAdData

class DownloadRewardActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val textView = TextView(this)
        textView.text = intent.getStringExtra("reward_content")
        setContentView(textView)
    }

    companion object {
        @JvmStatic
        fun startDownloadActivity(
            fragment: Fragment,
            ad: CLAdData,
            rewardContent: String?,
            requestCode: Int,
            stepContent: String?,
            buttonContent: String?
        ) {
            val intent = Intent(fragment.requireContext(), DownloadRewardActivity::class.java)
            intent.putExtra("ad_id", ad.id)
            intent.putExtra("download_url", ad.downloadUrl)
            intent.putExtra("reward_content", rewardContent)
            intent.putExtra("step_content", stepContent)
            intent.putExtra("button_content", buttonContent)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
