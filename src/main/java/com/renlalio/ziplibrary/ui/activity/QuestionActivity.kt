/*
 * Runs a help screen of five collapsible questions and four example images. initListener pairs
 * each question header with its answer panel and uses the header's selected state to decide
 * whether the answer is shown. Each image is loaded with Glide, and a tap opens
 * PreviewPhotoActivity with the same resource id the image displays. Any exception while the
 * images are being set up is printed and swallowed.
 */
package com.renlalio.ziplibrary.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.renlalio.ziplibrary.R

class QuestionActivity: AppCompatActivity(R.layout.activity_question) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the try block, so the question toggles still work if image setup
        // throws.
        initListener()
        // All four image blocks share one try, so an exception in one block skips every block
        // after it.
        try {
            // The click handler passes the same resource id that Glide loads here, so the preview
            // shows the tapped image.
            Glide.with(this).load(R.mipmap.ic_yauobuzou).into(findViewById<ImageView>(R.id.yasuoBuzou))
            findViewById<ImageView>(R.id.yasuoBuzou).setOnClickListener {
                startActivity(
                    PreviewPhotoActivity.getIntent(
                        this, R.mipmap.ic_yauobuzou)
                )
            }
            Glide.with(this).load(R.mipmap.ic_jieya).into(findViewById<ImageView>(R.id.jieyaBuzou))
            findViewById<ImageView>(R.id.jieyaBuzou).setOnClickListener {
                startActivity(
                    PreviewPhotoActivity.getIntent(
                        this, R.mipmap.ic_jieya)
                )
            }
            Glide.with(this).load(R.mipmap.ic_changyong).into(findViewById<ImageView>(R.id.changyong))
            findViewById<ImageView>(R.id.changyong).setOnClickListener {
                startActivity(
                    PreviewPhotoActivity.getIntent(
                        this, R.mipmap.ic_changyong)
                )
            }
            Glide.with(this).load(R.mipmap.ic_qq_fenxiang).into(findViewById<ImageView>(R.id.qqFenxiang))
            findViewById<ImageView>(R.id.qqFenxiang).setOnClickListener {
                startActivity(
                    PreviewPhotoActivity.getIntent(
                        this, R.mipmap.ic_qq_fenxiang)
                )
            }
        }catch (e: Exception) {
            // After an exception the activity keeps running, with the remaining images left unset.
            e.printStackTrace()
        }
    }

    // Each question header toggles its selected state and shows or hides its answer.
    private fun initListener() {
        // Headers and answers are paired by number, so questionN always controls answerN. Adding a
        // question needs both ids in the layout and a new pair here.
        arrayOf(
            findViewById<FrameLayout>(R.id.question1) to findViewById<LinearLayout>(R.id.answer1),
            findViewById<FrameLayout>(R.id.question2) to findViewById<LinearLayout>(R.id.answer2),
            findViewById<FrameLayout>(R.id.question3) to findViewById<LinearLayout>(R.id.answer3),
            findViewById<FrameLayout>(R.id.question4) to findViewById<LinearLayout>(R.id.answer4),
            findViewById<FrameLayout>(R.id.question5) to findViewById<LinearLayout>(R.id.answer5)
        ).onEach { pair ->
            pair.first.setOnClickListener {
                // The selected flag records whether the answer is open. From an unselected header,
                // the first tap shows the answer and the second tap hides it again.
                pair.first.isSelected = !pair.first.isSelected
                if (pair.first.isSelected) {
                    pair.second.visibility = View.VISIBLE
                } else {
                    // GONE, rather than INVISIBLE, removes the closed answer from the layout, so
                    // it takes no space.
                    pair.second.visibility = View.GONE
                }
            }
        }
    }
}
