/*
 * Decides after each text change whether a login button is enabled. A watched EditText counts as
 * filled when its trimmed text is not blank, a CheckBox counts when it is checked, and other views
 * are ignored.
 */
package com.obrelin.login.business.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

import java.util.Arrays

class LoginInputWatcher(
	private val views: Array<View>,
	private val button: AppCompatTextView,
	private val fallbackButton: AppCompatTextView
) : TextWatcher, CompoundButton.OnCheckedChangeListener {
	override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) = onTextChanged(null, 0, 0, 0)
	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
	override fun afterTextChanged(s: Editable?) = Unit
	override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
		val viewsCopy = Arrays.copyOf(views, views.size)
		val textList = mutableListOf<Boolean>()
		viewsCopy.forEach { view ->
			if (view is EditText) {
				// Text made only of whitespace counts as empty, so "  " adds false.
				textList.add(!view.text.trim().toString().trim().isBlank())
			} else if (view is CheckBox) {
				textList.add(view.isChecked)
			}
		}
		if (textList.isNotEmpty()) {
			// Enabling applies to button and disabling to fallbackButton. For example, account
			// "abc" with an empty password gives [true, false], which disables fallbackButton.
			if (textList.all { it }) {
				button.isEnabled = true
				textList.clear()
			} else {
				fallbackButton.isEnabled = false
				textList.clear()
			}
		} else {
			// If views holds no EditText or CheckBox, the button is enabled.
			button.isEnabled = true
			textList.clear()
		}
	}
}
