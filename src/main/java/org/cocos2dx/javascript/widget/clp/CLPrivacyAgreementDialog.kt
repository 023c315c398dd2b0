/*
 * Shows a non-cancelable privacy-agreement dialog, a DialogFragment whose body text has its links
 * opened in the app's own browser screen. The companion show methods replace any earlier dialog
 * under one fixed fragment tag, store the caller's listeners and add the fragment. onCreateView
 * reads the title, body and detail text from the arguments bundle, and the two parseContent
 * overloads build a Spannable that formatContent rewrites link by link. onStart sizes and centres
 * the window. onClick dismisses the dialog and then reports the button to whichever listener was
 * set.
 */
package org.cocos2dx.javascript.widget.clp

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.auto98.fkbbb.R
import com.dratetia.support.privacy.PrivacyLinks

import org.cocos2dx.javascript.web.CommonBrowserActivity

class CLPrivacyAgreementDialog() : DialogFragment(), View.OnClickListener {

    companion object {
        const val PROTOCOL_TITLE = "protocol_title"
        const val PROTOCOL_CONTENT = "protocol_content"
        const val PROTOCOL_CONTENT_TEXT = "protocol_content_text"
        const val PROTOCOL_DES = "protocol_des"
        const val CONTENT_FORMAT_ARGS = "content_format_args"

        private fun newInstance(): CLPrivacyAgreementDialog {
            return CLPrivacyAgreementDialog()
        }

        /**
         * With this overload no negative listener is set, so the cancel button only dismisses the
         * dialog.
         */
        fun show(
            baseActivity: FragmentActivity,
            bundle: Bundle?,
            listener: DialogInterface.OnClickListener
        ) {
            // A finishing activity gets no dialog, and neither listener is ever called.
            if (!baseActivity.isFinishing) {
                val supportFragmentManager = baseActivity.supportFragmentManager
                val aDialog: Fragment? = supportFragmentManager.findFragmentByTag("CLPrivacyAgreementDialog")
                if (aDialog != null) {
                    // commitNow finishes the removal at once, so the old instance is gone before
                    // the new one is added under the same tag and only one dialog is shown.
                    supportFragmentManager.beginTransaction().remove(aDialog).commitNowAllowingStateLoss()
                }
                val clPrivacyAgreementDialog = newInstance()
                // Without a bundle the fragment has no arguments, so onCreateView hides the title
                // and falls back to the text built from PrivacyLinks.
                bundle?.run {
                    clPrivacyAgreementDialog.arguments = this
                }
                clPrivacyAgreementDialog.setPositiveButtonListener(listener)
                clPrivacyAgreementDialog.isCancelable = false
                // commitAllowingStateLoss lets the add go through even after the activity state is
                // saved, where a plain commit would throw.
                supportFragmentManager.beginTransaction()
                    .add(clPrivacyAgreementDialog, "CLPrivacyAgreementDialog")
                    .commitAllowingStateLoss()
            }
        }
        /**
         * Same steps as the one-listener overload, but the cancel button also reports
         * BUTTON_NEGATIVE to the second listener.
         */
        fun show(
            baseActivity: FragmentActivity,
            bundle: Bundle?,
            mPositiveButtonListener: DialogInterface.OnClickListener,
            mNegativeButtonListener: DialogInterface.OnClickListener
        ) {
            if (!baseActivity.isFinishing) {
                val supportFragmentManager = baseActivity.supportFragmentManager
                val aDialog: Fragment? = supportFragmentManager.findFragmentByTag("CLPrivacyAgreementDialog")
                if (aDialog != null) {
                    supportFragmentManager.beginTransaction().remove(aDialog).commitNowAllowingStateLoss()
                }
                val clPrivacyAgreementDialog = newInstance()
                bundle?.run {
                    clPrivacyAgreementDialog.arguments = this
                }
                clPrivacyAgreementDialog.setPositiveButtonListener(mPositiveButtonListener)
                clPrivacyAgreementDialog.setNegativeButtonListener(mNegativeButtonListener)
                clPrivacyAgreementDialog.isCancelable = false
                supportFragmentManager.beginTransaction()
                    .add(clPrivacyAgreementDialog, "CLPrivacyAgreementDialog")
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Set only through the setters, before the fragment is added; both stay null for a dialog
     * created any other way.
     */
    private var mPositiveButtonListener : DialogInterface.OnClickListener? = null
    private var mNegativeButtonListener : DialogInterface.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.clp_captcha_dialog)
        // Kept across activity recreation, so the listener fields still answer the caller.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val title = this.arguments?.getString(PROTOCOL_TITLE)
        // getInt returns 0 for a missing key, so contentId is never null once arguments exist;
        // null arises only when there is no bundle at all.
        val contentId = this.arguments?.getInt(PROTOCOL_CONTENT)
        val contentText = this.arguments?.getString(PROTOCOL_CONTENT_TEXT)
        val contentFormatArgs = this.arguments?.getStringArrayList(CONTENT_FORMAT_ARGS)
        val protocolDes = this.arguments?.getString(PROTOCOL_DES)

        //inflate with mContentView
        val mContentView = inflater.inflate(R.layout.clp_protocol_dialog, container, false)

        val mAcceptView: View = mContentView.findViewById(R.id.clp_button_confirm)
        mAcceptView.setOnClickListener(this)

        val mRejectView: View = mContentView.findViewById(R.id.clp_button_cancel)
        mRejectView.setOnClickListener(this)

        val mTitleView = mContentView.findViewById<TextView>(R.id.cl_textview_title)
        if (title != null){
            mTitleView.text = title
        }else{
            mTitleView.visibility = View.GONE
        }

        val mContentTextView = mContentView.findViewById<TextView>(R.id.cl_textview_content)
        // Null, empty or whitespace-only text falls through to the other overload.
        if (contentText?.isNotBlank() == true) {
            parseContent(contentText, mContentTextView)
        } else {
            parseContent(
                contentId,
                contentFormatArgs,
                mContentTextView
            )
        }

        val mDetailTextView = mContentView.findViewById<TextView>(R.id.cl_textview_detail)
        mDetailTextView.text = protocolDes ?: ""

        return mContentView
    }

    private fun parseContent(
        contentId: Int?,
        contentFormatArgs: java.util.ArrayList<String>?,
        mContentTextView: TextView
    ) {
        val content: Spannable
        // Only whether both values are present decides the branch; their contents do not reach the
        // built text. For example, arguments with no format-args list take the else branch.
        if (contentId != null && contentFormatArgs != null) {
            content =
                Html.fromHtml("欢迎您使用疯狂飙飙飙！为帮助您安全使用产品和服务，请您在使用前查看完整的<a href=\"https://legal.example/url/privacy\">《隐私政策》</a>和<a href=\"https://legal.example/url/terms\">《用户协议》</a>并确定了解我们对您个人信息的处理规则。") as Spannable
        } else {
            // The PrivacyLinks content sits between two fixed strings, and any URLSpans in it are
            // restyled by formatContent below.
            val spanBuilder = SpannableStringBuilder("欢迎您使用本应用！为帮助您安全使用产品和服务，在您同意并授权的基础上，我们可能会对您的部分个人信息进行收集、使用和共享。请您在使用前务必仔细阅读 ")
            spanBuilder.append(PrivacyLinks.getLinks(activity)).append(" 并确定了解我们对您个人信息的处理规则。")
            content = spanBuilder
        }
        formatContent(content)

        mContentTextView.text = content
        // LinkMovementMethod is what lets a tap on a span reach its onClick; without it the links
        // would only be drawn.
        mContentTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun parseContent(contentText: String, mContentTextView: TextView) {
        val content = HtmlCompat.fromHtml(contentText, HtmlCompat.FROM_HTML_MODE_LEGACY) as Spannable
        formatContent(content)

        mContentTextView.text = content
        mContentTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun formatContent(content: Spannable) {
        // The spans are collected before any are replaced, so the new spans added in the loop are
        // not visited again.
        val urlSpans = content.getSpans(0, content.length, URLSpan::class.java)
        urlSpans.forEach {
            val span = object : URLSpan(it.url) {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Draws links in a fixed blue with no underline.
                    ds.color = Color.parseColor("#4f91f3")
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    // Opens the URL through CommonBrowserActivity instead of URLSpan's default
                    // onClick.
                    CommonBrowserActivity.enter(widget.context, this.url)
                }
            }
            // The new span keeps the old span's start, end and flags exactly, so the linked range
            // does not change. The old span is then removed so that only one click handler
            // remains.
            content.setSpan(span, content.getSpanStart(it), content.getSpanEnd(it), content.getSpanFlags(it))
            content.removeSpan(it)
        }
    }

    override fun onStart() {
        super.onStart()
        //set period width
        // The dialog window exists by onStart, so its size and gravity are set here.
        dialog?.run {
            val window = this.window
            if (window != null) {
                val metrics: DisplayMetrics = resources.displayMetrics
                val period: WindowManager.LayoutParams = window.attributes
                // The window is 100 dp narrower than the screen, so 50 dp is left at each side.
                // For example, 1080 px at density 3 gives 1080 - 300 = 780 px.
                period.width = (metrics.widthPixels - 100 * metrics.density).toInt()
                period.gravity = Gravity.CENTER
                window.setAttributes(period)
            }
        }
        // Together with isCancelable = false, only the two buttons can close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View) {
        // Every click closes the dialog, including one from a view id that is not matched below.
        dismissAllowingStateLoss()
        when(v.id){
            R.id.clp_button_cancel -> {
                // reject Privacy Protocol
                mNegativeButtonListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }
            R.id.clp_button_confirm -> {
                // accept Privacy Protocol
                mPositiveButtonListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
        }
    }

    /**
     * Must be called before the dialog is shown, because onClick reads the field when a button is
     * pressed.
     */
    fun setPositiveButtonListener(listener: DialogInterface.OnClickListener) {
        mPositiveButtonListener = listener
    }
    fun setNegativeButtonListener(listener: DialogInterface.OnClickListener) {
        mNegativeButtonListener = listener
    }

}
