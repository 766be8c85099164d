#version 310 es
// LiveFlasher smoothing along the samples: a 3-tap [1 2 1] filter written to the n x 1 data
// texture (image unit 1, R32F) that sonar_fragment.glsl samples.
layout(local_size_x = 256) in;

layout(std430, binding = 0) readonly buffer Smoothed { float smoothed[]; };
layout(r32f, binding = 1) writeonly uniform highp image2D uDataImage;

uniform uint uDataLength;

void main() {
    uint i = gl_GlobalInvocationID.x;
    if (i >= uDataLength) {
        return;
    }
    uint prev = i == 0u ? 0u : i - 1u;
    uint next = min(i + 1u, uDataLength - 1u);
    float v = (smoothed[prev] + 2.0 * smoothed[i] + smoothed[next]) * 0.25;
    imageStore(uDataImage, ivec2(int(i), 0), vec4(v, 0.0, 0.0, 0.0));
}
