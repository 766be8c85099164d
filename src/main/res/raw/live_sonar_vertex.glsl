#version 300 es
// Sonar image quad built from gl_VertexID (triangle strip, 4 vertices, no attributes).
// The quad spans x in [-uViewWidth/2, uViewWidth/2] and y in [0, 1]; uRows/uCols give the grid
// of the strip (2 x 2 corners). uComb/isL/uRatio place it like the overlays of baseline_vsh.
uniform mat4 uMVPMatrix;
uniform float uViewWidth;
uniform int uRows;
uniform int uCols;
uniform float uRatio;
uniform int uComb;
uniform int isL;
out vec2 vTexCoord;

void main() {
    int col = gl_VertexID % uCols;
    int row = gl_VertexID / uCols;
    float u = float(col) / float(max(uCols - 1, 1));
    float v = float(row) / float(max(uRows - 1, 1));
    vec3 p = vec3((u - 0.5) * uViewWidth * uRatio, v, 0.0);
    if (uComb == 1) {
        p.x = p.x * 0.5 + (isL == 1 ? -0.5 : 0.5);
    }
    vTexCoord = vec2(u, v);
    gl_Position = uMVPMatrix * vec4(p, 1.0);
}
