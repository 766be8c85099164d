#version 310 es
// LiveFlasher ring: displayPointCount points around the circle per instance, one instance per
// pixel of ring thickness. The angle around the ring stands for the distance from the transducer,
// repeated scaleRatio times; vSample is the position in the data texture (0..1).
struct RingParams {
    float displayPointCount;
    float originalDataCount;
    float scaleRatio;
    float baseRadius;
    float thickness;
    vec2 center;
    vec2 viewportSize;
};
uniform RingParams uParams;
out float vSample;

void main() {
    float t = float(gl_VertexID) / uParams.displayPointCount;
    float angle = t * 6.2831853;
    float r = uParams.baseRadius + float(gl_InstanceID);
    vec2 pixel = uParams.center + vec2(sin(angle), -cos(angle)) * r;
    vSample = fract(t * uParams.scaleRatio);
    vec2 ndc = pixel / uParams.viewportSize * 2.0 - 1.0;
    gl_Position = vec4(ndc.x, -ndc.y, 0.0, 1.0);
    gl_PointSize = 2.0;
}
