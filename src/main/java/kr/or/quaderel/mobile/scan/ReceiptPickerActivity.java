/*
 * Lets the user check several images from the device's media store and returns their file paths to
 * the caller. onCreate queries the paths once, newest first, into paths. It then shows a button
 * above a multi-choice list backed by that same list. The button's handler maps the checked
 * positions back to paths and finishes with RESULT_OK.
 */
package kr.or.quaderel.mobile.scan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 진료영수증 이미지 선택 화면: lists the device's images (newest first), several can be checked; 확인 returns the
 * file paths as the ArrayList<String> extra "selected_img".
 */
public class ReceiptPickerActivity extends Activity {
    public static final String SELECTED_IMG = "selected_img";

    /**
     * Filled once in onCreate. List positions index straight into it, so its order must not change
     * after the adapter is set.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DATA column holds a file path. Rows with a null path are skipped, so list positions
        // count only the kept rows.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor or any exception during the query leaves paths empty, and the screen
            // then shows an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            // no readable images: the list stays empty
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button ok = new Button(this);
        ok.setText("확인");
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        layout.addView(ok);
        // A height of 0 with weight 1 lets the list take all the space left below the button.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

        ok.setOnClickListener(v -> {
            ArrayList<String> selected = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < paths.size(); i++) {
                // With nothing checked, the result is still RESULT_OK, carrying an empty list.
                if (checked != null && checked.get(i)) {
                    selected.add(paths.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(SELECTED_IMG, selected));
            finish();
        });
    }
}
