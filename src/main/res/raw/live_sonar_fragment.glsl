#version 300 es
precision mediump float;
// Draws the colour texture written by the compute pass.
uniform sampler2D uColorTexture;
in vec2 vTexCoord;
out vec4 fragColor;

void main() {
    fragColor = texture(uColorTexture, vTexCoord);
}
