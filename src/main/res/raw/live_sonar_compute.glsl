#version 310 es
// One frame of one live channel into the colour image (image unit 1).
// Input: binding 0, uInputRows x uInputCols ints, row = sample along the beam, col = beam.
// Output texel (x, y): y is the distance from the transducer (0 .. uOutputRows), x runs across the
// sector chord of width uViewWidth (unit radius), so each texel maps to (beam angle, sample).
layout(local_size_x = 16, local_size_y = 16) in;

layout(std430, binding = 0) readonly buffer InputData { int inputData[]; };
layout(std430, binding = 2) buffer CurrentOutput { float currentOut[]; };
layout(std430, binding = 3) readonly buffer PreviousOutput { float previousOut[]; };
layout(std430, binding = 5) buffer BottomFrames { float bottomFrames[]; };
layout(std430, binding = 6) buffer BottomSum { float bottomSum[]; };
layout(std430, binding = 7) readonly buffer Tvg { float tvg[]; };
layout(std430, binding = 9) buffer Spectrum { vec4 spectrum[]; };
layout(rgba16f, binding = 1) writeonly uniform highp image2D uOutput;

uniform sampler2D uColorMap;
uniform sampler2D uBwGain;
uniform float uNoiseRejectThreshold;
uniform float uSoftGain;
uniform float uContrastPercent;
uniform float uMaxDynamicRange;
uniform float uBs;
uniform int uOutputCols;
uniform int uOutputRows;
uniform int uInputCols;
uniform int uInputRows;
uniform float uAngle;
uniform float uCropAngle;
uniform float uViewWidth;
uniform float uDefaultAngle;
uniform float uInstallAngle;
uniform float uPitchAngle;
uniform float overlapWeight1;
uniform float overlapWeight2;
uniform float neighborWeight;
uniform int uType;
uniform float uInterferenceThreshold;
uniform float uInterferenceRatio;
uniform int uInterferenceEnabled;
uniform int uEnableBottomDetect;
uniform int uCurrentFrame;
uniform int uSampleInterval;
uniform int uSampleStartCol;
uniform int uSampleEndCol;
uniform int uMaxSampleCols;
uniform int uAccumEnabled;
uniform int uAccumFrameIndex;
uniform float uAccumWeights[4];

float amplitude(int sampleIndex, int beam) {
    int s = clamp(sampleIndex, 0, uInputRows - 1);
    int b = clamp(beam, 0, uInputCols - 1);
    return float(inputData[s * uInputCols + b]);
}

// Beam value in dB with anti-interference (a lone spike against both neighbours is replaced by
// their mean) and, for the two-sector Live types, the seam beams blended with their neighbours.
float beamDb(int sampleIndex, int beam) {
    float v = amplitude(sampleIndex, beam);
    float l = amplitude(sampleIndex, beam - 1);
    float r = amplitude(sampleIndex, beam + 1);
    if (uInterferenceEnabled == 1) {
        float mean = 0.5 * (l + r);
        if (v > uInterferenceThreshold && v > mean * uInterferenceRatio) {
            v = mean;
        }
    }
    if (uType == 1 || uType == 2) {
        int seam = uInputCols / 2;
        if (beam == seam - 1 || beam == seam) {
            float w = beam == seam ? overlapWeight2 : overlapWeight1;
            v = w * v + (1.0 - w) * (neighborWeight * (l + r) * 0.5 + (1.0 - neighborWeight) * v);
        }
    }
    return 20.0 * log(max(v, 1.0)) / log(10.0);
}

void main() {
    ivec2 gid = ivec2(gl_GlobalInvocationID.xy);
    if (gid.x >= uOutputCols || gid.y >= uOutputRows) {
        return;
    }
    int index = gid.y * uOutputCols + gid.x;
    // Texel position: x across the chord, y along the radius (texture height = sqrt(2) * range).
    float px = ((float(gid.x) + 0.5) / float(uOutputCols) - 0.5) * uViewWidth;
    float py = (float(gid.y) + 0.5) / float(uOutputRows);
    float radius = length(vec2(px, py));
    float theta = degrees(atan(px, py)) - uDefaultAngle - uInstallAngle + uPitchAngle;
    float level = 0.0;
    bool inside = radius <= 1.0 && abs(theta) <= uCropAngle * 0.5 && abs(theta) <= uAngle * 0.5;
    if (inside) {
        int beam = int(floor((theta / uAngle + 0.5) * float(uInputCols)));
        int sampleIndex = int(radius * float(uInputRows));
        float db = beamDb(sampleIndex, beam);
        int tvgIndex = clamp(int(radius * float(tvg.length() - 1)), 0, tvg.length() - 1);
        float gain = texelFetch(uBwGain, ivec2(clamp(beam, 0, uInputCols - 1), 0), 0).r;
        db += tvg[tvgIndex] + gain + uBs;
        // softGain 0..100 moves the window by -70..70 dB around 48 dB.
        float offset = 48.0 - (uSoftGain * 1.4 - 70.0);
        float span = max(uMaxDynamicRange * uContrastPercent / 100.0, 1.0);
        level = clamp((db - offset) / span, 0.0, 1.0);
        if (level * 255.0 < uNoiseRejectThreshold) {
            level = 0.0;
        }
    }
    // Accumulation over the last frames: the newest value weighted against the previous result.
    float previous = previousOut[index];
    float value = level;
    if (uAccumEnabled == 1) {
        float w0 = uAccumWeights[0];
        float w1 = uAccumWeights[1] + uAccumWeights[2] + uAccumWeights[3];
        value = max(level, (w0 * level + w1 * previous) / (w0 + w1));
    }
    currentOut[index] = value;
    vec4 colour = inside ? texture(uColorMap, vec2(value, 0.5)) : vec4(0.0);
    spectrum[index] = colour;
    imageStore(uOutput, gid, colour);

    // Bottom detection: every uSampleInterval-th column between start and end collects the value
    // per frame (buffer A) and the sum over the frames (buffer B, read back by the CPU).
    if (uEnableBottomDetect == 1 && gid.x >= uSampleStartCol && gid.x <= uSampleEndCol
            && (gid.x - uSampleStartCol) % uSampleInterval == 0) {
        int s = (gid.x - uSampleStartCol) / uSampleInterval;
        if (s < uMaxSampleCols) {
            int frameSize = uOutputRows * uMaxSampleCols;
            int frames = bottomFrames.length() / frameSize;
            int slot = gid.y * uMaxSampleCols + s;
            bottomFrames[uCurrentFrame * frameSize + slot] = value;
            float sum = 0.0;
            for (int f = 0; f < frames; f++) {
                sum += bottomFrames[f * frameSize + slot];
            }
            bottomSum[slot] = sum;
        }
    }
}
