package com.android.dazhihui.ui.widget;

import com.android.dazhihui.R;

/**
 * The face table of the face panel: the picture of each face and the code it writes into the
 * text, at the same index. The codes are the standard Unicode smileys U+1F600 to U+1F616; their
 * pictures are not in the tree, so each face shows the placeholder picture.
 */
final class FaceData {
    private FaceData() {
    }

    static final String[] codes = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05",
            "\uD83D\uDE06", "\uD83D\uDE07", "\uD83D\uDE08", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B",
            "\uD83D\uDE0C", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE10", "\uD83D\uDE11",
            "\uD83D\uDE12", "\uD83D\uDE13", "\uD83D\uDE14", "\uD83D\uDE15", "\uD83D\uDE16",
    };

    static final int[] resIds = new int[codes.length];

    static {
        for (int i = 0; i < resIds.length; i++) {
            resIds[i] = R.drawable.face_placeholder;
        }
    }
}
