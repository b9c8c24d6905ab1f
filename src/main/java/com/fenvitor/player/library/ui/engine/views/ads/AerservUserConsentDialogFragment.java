/*
 * Shows a two-button alert and posts the choice as a UserConsentEvent of type AERSERV on the
 * shared UserConsentBus: agree posts true and disagree posts false. Dismissing the dialog without
 * pressing a button posts nothing, so subscribers get no answer in that case.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;

/**
 * Asks whether AerServ may use the user's data for its ads and posts the answer on UserConsentBus.
 */
public class AerservUserConsentDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.an_aerserv_consent)
                .setPositiveButton(R.string.an_agree, (dialog, which) -> answer(true))
                .setNegativeButton(R.string.an_disagree, (dialog, which) -> answer(false))
                .create();
    }

    private void answer(boolean consent) {
        UserConsentBus.getInstance().post(new UserConsentEvent(UserConsentEvent.Type.AERSERV, consent));
    }
}
