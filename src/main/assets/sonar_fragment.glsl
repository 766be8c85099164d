#version 310 es
precision highp float;
// LiveFlasher colouring: the smoothed sample in dB, shifted by fGain, scaled by fDynaRange and
// looked up in the 256-entry colour map; levels under nCutoffValue stay black.
struct ImageParams {
    float rawDataScale;
    float repeatCount;
    float nCutoffValue;
    float fDynaRange;
    float fMaxDynaRangeDB;
    float fGain;
    float bs;
};
uniform ImageParams uImageParams;
uniform sampler2D uDataTex;
uniform vec4 colorMap[256];
in float vSample;
out vec4 fragColor;

void main() {
    float v = texture(uDataTex, vec2(vSample, 0.5)).r * uImageParams.rawDataScale;
    float db = min(20.0 * log(max(v, 1.0)) / log(10.0) + uImageParams.bs, uImageParams.fMaxDynaRangeDB);
    float level = clamp((db - uImageParams.fGain) / max(uImageParams.fDynaRange, 1.0), 0.0, 1.0);
    int index = int(level * 255.0);
    if (float(index) < uImageParams.nCutoffValue) {
        index = 0;
    }
    fragColor = colorMap[index];
}
