/*
 * Text watcher that keeps emoji in an EditText processed as the user types. onTextChanged either
 * processes the changed range at once or registers one reusable EmojiInitCallback with
 * EmojiManager. reprocess runs the whole text again and puts the selection back.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EmojiTextWatcher implements TextWatcher {

    public final EditText editText;
    public boolean enabled;
    public EmojiInitCallback spanWatcher;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    public static void reprocess(EditText editText, int i) {
        // Only i == 1 together with an attached EditText leads to any work; anything else returns
        // with no change.
        if (i == 1 && editText != null && editText.isAttachedToWindow()) {
            Editable editableText = editText.getEditableText();
            int selectionStart = Selection.getSelectionStart(editableText);
            int selectionEnd = Selection.getSelectionEnd(editableText);
            EmojiManager emojiManager = EmojiManager.get();
            int length = 0;
            if (editableText != null) {
                emojiManager.getClass();
                length = editableText.length();
            }
            // The whole text is processed from 0 to its length, so ten characters give process(0,
            // 10, 0, text). A null editable gives length 0.
            emojiManager.process(0, length, 0, editableText);
            // The selection is saved before processing and restored after it. If only one end is
            // valid, a collapsed cursor is placed at that end.
            if (selectionStart >= 0 && selectionEnd >= 0) {
                Selection.setSelection(editableText, selectionStart, selectionEnd);
            } else if (selectionStart >= 0) {
                Selection.setSelection(editableText, selectionStart);
            } else if (selectionEnd >= 0) {
                Selection.setSelection(editableText, selectionEnd);
            }
        }
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        EmojiInitCallback callback;
        EditText editText = this.editText;
        // The method does nothing in the layout editor, when the watcher is disabled, when
        // EmojiManager is not configured, for non-Spannable text, or when i2 > i3, that is, when
        // fewer characters were inserted than replaced.
        if (editText.isInEditMode() || !this.enabled || !EmojiManager.isConfigured() || i2 > i3 || !(charSequence instanceof Spannable)) {
            return;
        }
        int loadState = EmojiManager.get().getLoadState();
        // State 1 processes only the inserted range, so typing two characters at offset 5 gives
        // process(5, 7, 0, text). States 0 and 3 register the callback, and any other state does
        // nothing.
        if (loadState == 0 || loadState == 1 || loadState == 3) {
            if (loadState == 1) {
                Spannable spannable = (Spannable) charSequence;
                EmojiManager.get().process(i, i3 + i, 0, spannable);
                return;
            }
            EmojiManager emojiManager = EmojiManager.get();
            // The callback is created once per watcher and reused, so repeated edits register the
            // same object.
            EmojiInitCallback existing = this.spanWatcher;
            if (existing == null) {
                callback = new EmojiInitCallback(editText);
                this.spanWatcher = callback;
            } else {
                callback = existing;
            }
            emojiManager.registerInitCallback(callback);
        }
    }
}
