/*
 * Enables a TextView only when the text being watched is non-empty and each linked EditText holds
 * non-blank text. All the checking happens in onTextChanged, so the state is recomputed only when
 * the watched field changes.
 */
package com.obrelin.model.center.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

/**
 * Enables [textView] only while the watched text and the other inputs are filled in.
 */
class InputEnableWatcher(
    private val textView: TextView,
    private var firstInput: EditText?
) :
    TextWatcher {
    /**
     * While this stays null, only firstInput is checked alongside the changed text.
     */
    private var secondInput: EditText? = null

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * The changed text only has to be non-empty, but the other inputs must be non-blank, so "  "
     * enables the button when typed here and does not count in firstInput.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (firstInput == null) {
            textView.isEnabled = s.isNotEmpty()
        } else if (secondInput == null) {
            textView.isEnabled = s.isNotEmpty() && firstInput?.text.toString().isNotBlank()
        } else {
            textView.isEnabled = s.isNotEmpty() && firstInput?.text.toString()
                .isNotBlank() && secondInput?.text.toString().isNotBlank()
        }
    }

    override fun afterTextChanged(s: Editable) {

    }
}
