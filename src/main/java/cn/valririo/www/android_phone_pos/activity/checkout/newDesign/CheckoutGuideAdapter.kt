/*
 * Shows a fixed checkout guide in a ViewPager: three image pages followed by one video page. Pages
 * are inflated only when the pager asks for them, added to the pager, and removed again in
 * destroyItem. The inflated page view is itself the key object handed back to the pager. Every
 * page has a button that finishes the hosting activity when it is a BaseActivity.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Context
import android.graphics.BitmapFactory
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import deadline.statebutton.StateButton

internal class CheckoutGuideAdapter(private val context: Context) : PagerAdapter() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Drawable ids in page order; pager positions 0 to 2 index straight into this array.
     */
    private val guideImages = IntArray(3).apply {
        set(0, R.drawable.new_checkout_guide_1)
        set(1, R.drawable.new_checkout_guide_2)
        set(2, R.drawable.new_checkout_guide_3)
    }

    override fun getCount(): Int {
        // One page per image plus the trailing video page, so 4 pages: positions 0–2 are images
        // and position 3 is the video.
        return guideImages.size + 1
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View
        // The literal 3 stands for guideImages.size; keep the two in step, because the last
        // position always takes the video branch.
        if (position < 3) {
            view = inflater.inflate(R.layout.adapter_checkout_guide_picture, container, false)
            val iKnowSb: StateButton = view.findViewById(R.id.i_known_sb2)
            iKnowSb.setOnClickListener {
                // Clicking does nothing when the adapter was built with a Context that is not a
                // BaseActivity.
                if (context is BaseActivity) {
                    context.finish()
                }
            }
            // On OutOfMemoryError while decoding, the page is still added, only without its image.
            try {
                val bitmap = BitmapFactory.decodeResource(context.resources, guideImages[position])
                val imageView = view.findViewById<ImageView>(R.id.iv)
                imageView.setImageBitmap(bitmap)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }
        } else {
            view = inflater.inflate(R.layout.adapter_checkout_guide_video, container, false)
            val iKnowSb: StateButton = view.findViewById(R.id.i_known_sb)
            iKnowSb.setOnClickListener {
                if (context is BaseActivity) {
                    context.finish()
                }
            }
            val fullscreenVideo: VideoView = view.findViewById(R.id.fsv)
            // Tags the VideoView with "fsv"; nothing in this adapter reads the tag back.
            fullscreenVideo.tag = "fsv"
        }
        (container as ViewPager).addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes the same view that instantiateItem returned for this position.
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Identity check works because instantiateItem returns the page view itself.
        return view === obj
    }

}
