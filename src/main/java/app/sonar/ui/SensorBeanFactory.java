package app.sonar.ui;

import com.caltelio.common.model.FpgaSensorBean;

import java.util.function.Function;

/**
 * Used with computeIfAbsent. classId 0 builds an FpgaSensorBean for the key; any other value
 * builds a MotionDetector.
 */
public final class SensorBeanFactory implements Function {
    public final int classId;
    public final String key;

    public SensorBeanFactory(String key, int classId) {
        this.classId = classId;
        this.key = key;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        int id = this.classId;
        String str = this.key;
        switch (id) {
            case 0:
                return new FpgaSensorBean(str);
            default:
                return new MotionDetector(str);
        }
    }
}
