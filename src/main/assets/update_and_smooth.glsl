#version 310 es
// LiveFlasher update pass: one invocation per sample of the newest batch.
// binding 0: the raw samples (unsigned 16-bit values widened to int)
// binding 1: per sample history vec4 (the three previous values and their mean)
// binding 2: per sample output, the temporally smoothed value (read by the vertical pass)
layout(local_size_x = 256) in;

layout(std430, binding = 0) readonly buffer Samples { int samples[]; };
layout(std430, binding = 1) buffer History { vec4 history[]; };
layout(std430, binding = 2) writeonly buffer Smoothed { float smoothed[]; };

uniform uint dataLength;

void main() {
    uint i = gl_GlobalInvocationID.x;
    if (i >= dataLength) {
        return;
    }
    float v = float(samples[i]);
    vec4 h = history[i];
    float mean = (v + h.x + h.y + h.z) * 0.25;
    history[i] = vec4(v, h.x, h.y, mean);
    // The newest sample weighs half, the older ones share the rest.
    smoothed[i] = 0.5 * v + 0.5 * mean;
}
