/*
 * Binds the status panel's views by id and exposes them through final fields. The constructor
 * gives each of the three readout labels to four alias fields, so code that reads any of those
 * names gets the same TextView. bind casts the passed view to FrameLayout, so it must be the
 * include's root, or a ClassCastException follows. A missing id makes findViewById return null,
 * and that field is then null.
 */
package widgets;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltelio.aio.R;

/**
 * View binding of the status panel include (layout aio_status_panel): supply voltage, water
 * temperature, bottom depth and frequency labels. The other field names are the ones its users
 * read; each names the same view.
 */
public final class LenDecoder {
    public final FrameLayout root;
    public final LinearLayout container;
    public final TextView frequencyText;
    public final TextView supplyVoltageView;
    public final TextView waterTemperatureView;
    public final TextView bottomDepthView;
    public final TextView voltageView;
    public final TextView temperatureView;
    public final TextView valueView;
    public final TextView supplyVoltageText;
    public final TextView waterTempText;
    public final TextView bottomDepthText;
    public final TextView voltageText;
    public final TextView temperatureText;
    public final TextView depthText;

    private LenDecoder(FrameLayout root, LinearLayout container, TextView frequency, TextView voltage,
                       TextView temperature, TextView depth) {
        this.root = root;
        this.container = container;
        this.frequencyText = frequency;
        // Assignment is right-associative: voltage goes into voltageText first, and that value
        // passes leftward. Each final field is still assigned exactly once.
        this.supplyVoltageView = voltageView = supplyVoltageText = voltageText = voltage;
        this.waterTemperatureView = temperatureView = waterTempText = temperatureText = temperature;
        this.bottomDepthView = valueView = bottomDepthText = depthText = depth;
    }

    public static LenDecoder bind(View view) {
        // The container and the four labels are looked up under the root, not in the whole window.
        return new LenDecoder((FrameLayout) view,
                view.findViewById(R.id.aio_status_container),
                view.findViewById(R.id.aio_frequency_text),
                view.findViewById(R.id.aio_supply_voltage),
                view.findViewById(R.id.aio_water_temperature),
                view.findViewById(R.id.aio_bottom_depth));
    }
}
