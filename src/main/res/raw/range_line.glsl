#version 300 es
precision mediump float;
// Flat colour set by prepareDraw.
uniform vec4 vColor;
out vec4 fragColor;

void main() {
    fragColor = vColor;
}
