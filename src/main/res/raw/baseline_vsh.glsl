#version 300 es
// Line and quad vertices of the overlays (grid, guide arc, background).
// uComb = 1 draws into one half of a combined view: isL = 1 the left half, else the right.
in vec3 vPosition;
uniform mat4 uMVPMatrix;
uniform int uComb;
uniform int isL;
uniform float uRatio;

void main() {
    vec3 p = vec3(vPosition.x * uRatio, vPosition.y, vPosition.z);
    if (uComb == 1) {
        p.x = p.x * 0.5 + (isL == 1 ? -0.5 : 0.5);
    }
    gl_Position = uMVPMatrix * vec4(p, 1.0);
}
