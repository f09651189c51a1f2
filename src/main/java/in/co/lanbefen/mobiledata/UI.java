package in.co.lanbefen.mobiledata;

import android.view.View;

public class UI {

    public static View findViewById(View root, int id) {
        return root.findViewById(id);
    }
}
