package com.fentetra.mlifemaster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Helpers shared by the screens: request signatures, the device name, the transfer input patterns
 * and the message and confirm dialogs.
 */
public class BClass {

    /** MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits. */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Manufacturer and model, as the callers put it into query strings unencoded: every character
     * but letters, digits, '.', '-' and '_' becomes '_'.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String name = model.startsWith(manufacturer) ? model : manufacturer + " " + model;
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** A list of strings that grows by one slot each add: strArr holds capacity added values. */
    public static class DynamicArray {
        public String[] strArr = new String[0];
        public int size = 0;
        public int capacity = 0;

        public void add(String value) {
            strArr = Arrays.copyOf(strArr, size + 1);
            strArr[size++] = value;
            capacity = strArr.length;
        }
    }

    /** The patterns of the transfer form. */
    public static class variables {
        /** A coupon amount: digits that parse as an int. */
        public String pttn_amnt = "[0-9]{1,9}";
        /** A partner account id: 9 digits. */
        public String pttn_idx = "[0-9]{9}";
        /** A partner account id on mliveu and mcat: 8 digits. */
        public String pttn_idx_ml = "[0-9]{8}";
    }

    /** A message with an OK button. */
    public static class msgDialog extends DialogFragment {
        public static msgDialog newInstance(String title, String message, int icon) {
            msgDialog dialog = new msgDialog();
            dialog.setArguments(arguments(title, message, icon));
            return dialog;
        }

        static Bundle arguments(String title, String message, int icon) {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putInt("icon", icon);
            return args;
        }

        AlertDialog.Builder builder() {
            Bundle args = requireArguments();
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setIcon(args.getInt("icon"));
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return builder().setPositiveButton("OK", null).create();
        }
    }

    /** A question with a negative and a positive button; the listener learns which was pressed. */
    public static class confirmDialog extends msgDialog {
        public enum Button {Positive, Negative}

        public interface OnFinishDialogListener {
            void onFinishDialog(Button button);
        }

        private OnFinishDialogListener onFinishDialogListener;

        public static confirmDialog newInstance(String title, String message, String negative, String positive, int icon) {
            confirmDialog dialog = new confirmDialog();
            Bundle args = arguments(title, message, icon);
            args.putString("negative", negative);
            args.putString("positive", positive);
            dialog.setArguments(args);
            return dialog;
        }

        public void setOnFinishDialogListener(OnFinishDialogListener listener) {
            this.onFinishDialogListener = listener;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            return builder()
                    .setNegativeButton(args.getString("negative"), (d, which) -> finish(Button.Negative))
                    .setPositiveButton(args.getString("positive"), (d, which) -> finish(Button.Positive))
                    .create();
        }

        private void finish(Button button) {
            if (onFinishDialogListener != null) {
                onFinishDialogListener.onFinishDialog(button);
            }
        }
    }
}
