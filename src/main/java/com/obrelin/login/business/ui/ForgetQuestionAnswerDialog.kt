/*
 * Security-question way of the forgotten password, answer step: shows the question of USER_NAME,
 * checks the answer and opens the new-password step. ANSWER, when given, is put back in the field.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.widget.LyNewAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.abs.dismissAllDialog
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click
import kotlinx.coroutines.Dispatchers

/**
 * Makes two requests: the question is fetched when the view is built, and the answer is checked on
 * Next.
 */
class ForgetQuestionAnswerDialog : BaseLoginDialog() {

    override fun getLayout(): Int = R.layout.login_layout_forget_question_answer

    override fun initView(view: View) {
        // A missing USER_NAME becomes "" and is still sent to both requests.
        val name = arguments?.getString("USER_NAME") ?: ""
        val questionTv = view.findViewById<TextView>(R.id.lyForgetAnswer_questionTv)
        val answerEt = view.findViewById<EditText>(R.id.lyForgetAnswer_answerEt)
        val nextTv = view.findViewById<TextView>(R.id.lyForgetAnswer_nextTv)
        // Only a given ANSWER touches the field; otherwise it keeps what the layout gives it.
        arguments?.getString("ANSWER")?.let { answerEt.setText(it) }
        nextTv.text = FormatUtils.getNextString()
        view.findViewById<LyNewAppBar>(R.id.lyForgetAnswer_bar).apply {
            setTitle(FormatUtils.formatShowString("SDK_FORGETPWD_QUESTIONSRETRIEVE", R.string.login_forget_question_title))
            // Back reopens the forgotten-password hub before closing this step. Close dismisses
            // every login dialog at once.
            setBackClick {
                ForgetPasswordDialog.show()
                dismiss()
            }
            setCloseClick { dismissAllDialog() }
        }
        // The question load has no progress dialog and no failure handler, so on failure the
        // question text stays as laid out.
        lyLaunch(Dispatchers.Main) {
            LoginUiApi.question(name).handleResponse(success = { questionTv.text = it.question })
        }
        nextTv.click {
            val answer = answerEt.text.toString().trim()
            // An answer that is empty after trimming ends the click with no request and no
            // message.
            if (answer.isEmpty()) return@click
            lyLaunch(Dispatchers.Main) {
                UiUtils.getDialog().show()
                // complete closes the progress dialog on either outcome, and only success moves
                // on.
                LoginUiApi.verifyAnswer(name, answer).handleResponse(
                    complete = { UiUtils.getDialog().cancel() },
                    success = {
                        ForgetPwdSetDialog.show(Bundle().apply {
                            // FORGET_QUEST is used twice: as the type value and as the key of the
                            // accepted answer, next to FORGET_USER_NAME.
                            putString("FORGET_SET_PWD_TYPE", "FORGET_QUEST")
                            putString("FORGET_USER_NAME", name)
                            putString("FORGET_QUEST", answer)
                        })
                        dismiss()
                    }
                )
            }
        }
    }

    companion object {
        fun show(bundle: Bundle) {
            // Does nothing without an activity; the class name is the fragment tag.
            BaseConstance.activity?.let {
                ForgetQuestionAnswerDialog().apply { arguments = bundle }
                    .show(it.fragmentManager, ForgetQuestionAnswerDialog::class.java.name)
            }
        }
    }
}

typealias ForgetPwdQuestDialog = ForgetQuestionAnswerDialog
