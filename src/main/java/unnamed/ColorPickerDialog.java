/*
 * Builds an AlertDialog for choosing a color. A custom title holds a preview swatch, and a simple
 * palette of eight preset colors reports each pick back to the dialog through onColorChanged.
 * Separate listener objects handle the Set, Cancel and More colors actions. The chosen value lives
 * in currentColor, which starts at initialColor and is replaced on each pick.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.picker.ColorPickerAdvanced;
import com.fenvoro.picker.ColorPickerSimple;
import com.fenvoro.picker.ColorSwatchAdapter;
import com.fenvoro.puffinChatGPT.R;

public final class ColorPickerDialog extends AlertDialog implements OnColorChangedListener {

    public final View selectedColorView;
    public final int initialColor;
    public final ColorPickerListener listener;
    public final ColorPickerAdvanced advancedPicker;
    /**
     * Latest picked color; onColorChanged overwrites it and the preview is repainted to match.
     */
    public int currentColor;

    @Override
    public void onColorChanged(int color) {
        currentColor = color;
        // The title layout may lack the preview view, so the lookup can give null and every
        // repaint checks for it.
        if (selectedColorView != null) {
            selectedColorView.setBackgroundColor(color);
        }
    }

    public ColorPickerDialog(Activity activity, ColorPickerListener listener, int initialColor) {
        super(activity, 0);
        this.listener = listener;
        this.initialColor = initialColor;
        currentColor = initialColor;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = inflater.inflate(R.layout.color_picker_dialog_title, null);
        setCustomTitle(titleView);
        selectedColorView = titleView.findViewById(R.id.selected_color_view);
        TextView titleTv = titleView.findViewById(R.id.title);
        titleTv.setText(R.string.color_picker_dialog_title);
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.color_picker_button_set), new SetButtonListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.color_picker_button_cancel), new CancelButtonListener(this));
        setOnCancelListener(new DialogCancelListener(this));
        View content = inflater.inflate(R.layout.color_picker_dialog_content, null);
        setView(content);
        Button btn = content.findViewById(R.id.more_colors_button);
        btn.setOnClickListener(new MoreColorsListener(this));
        // The advanced picker starts hidden, so only the simple palette shows at first.
        this.advancedPicker = content.findViewById(R.id.color_picker_advanced);
        advancedPicker.setVisibility(View.GONE);
        ColorPickerSimple simplePicker = content.findViewById(R.id.color_picker_simple);
        // Picks flow from the swatch adapter to the simple picker and then to this dialog's
        // onColorChanged; both links are set up here.
        simplePicker.colorChangeListener = this;
        ColorSwatch[] swatches = new ColorSwatch[8];
        // ColorPickerSimple.colors and colorLabels must each hold at least eight entries; each
        // label is a string resource id resolved to text here.
        for (int i = 0; i < 8; i++) {
            swatches[i] = new ColorSwatch(ColorPickerSimple.colors[i], simplePicker.getContext().getString(ColorPickerSimple.colorLabels[i]));
        }
        ColorSwatchAdapter adapter = new ColorSwatchAdapter(simplePicker.getContext(), swatches);
        adapter.listener = simplePicker;
        simplePicker.setAdapter(adapter);
        this.currentColor = initialColor;
        // Paints the preview once so it shows the starting color before any pick.
        if (this.selectedColorView != null)
            this.selectedColorView.setBackgroundColor(currentColor);
    }
}
