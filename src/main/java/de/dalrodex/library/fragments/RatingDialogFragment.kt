/*
 * Shows a rating prompt built from a custom layout, with four actions. Rate opens the store
 * through RatingUtils. Feedback tries to start a mail intent from sendEmail. The positive button
 * simply thanks the user. All three of these turn off further prompts, while the negative button
 * calls RatingUtils.reset instead. Every path dismisses the dialog.
 */
package de.dalrodex.library.fragments

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import de.dalrodex.library.R
import de.dalrodex.library.utils.RatingUtils

class RatingDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the fragment has no activity, the elvis branch throws IllegalStateException instead
        // of returning a dialog.
        return activity?.let {

            val builder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AppTheme_AlertDialogTheme))
            with(requireActivity().layoutInflater) {
                // The root is null because the AlertDialog supplies the parent when setView is
                // called.
                val view = inflate(R.layout.dialog_rating, null)
                view.findViewById<TextView>(R.id.btnRate)!!.setOnClickListener {
                    RatingUtils.rateAppOnStore()
                    RatingUtils.setShowAgain(false)
                    dismiss()
                }

                view.findViewById<TextView>(R.id.btnFeedback)!!.setOnClickListener {
                    try {
                        startActivity(sendEmail(getString(R.string.dialog_rating_email_recepient), "Trailbook"));
                    } catch (e: ActivityNotFoundException) {
                        // No installed app can handle the mail intent; the dialog is simply closed.
                    }
                    // Prompts are turned off even when no mail app could take the intent.
                    RatingUtils.setShowAgain(false)
                    dismiss()
                }


                builder.setView(view)
                    .setPositiveButton(R.string.dialog_rating_thanks) { _, _ ->
                        RatingUtils.setShowAgain(false)
                        dismiss()
                    }
                    .setNegativeButton(R.string.dialog_rating_later) { _, _ ->
                        RatingUtils.reset()
                        dismiss()
                    }

            }
            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * ACTION_SENDTO with a mailto URI limits handlers to mail apps. The recipient travels in the
     * URI and the subject as an extra. The result is never null.
     */
    fun sendEmail(recipient: String, suject: String): Intent? {
        val selectorIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.fromParts("mailto", recipient, null)
            putExtra(Intent.EXTRA_SUBJECT, suject)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        return selectorIntent
    }


}
