#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform sampler2D u_textureAura;
uniform vec2 u_pixelSize;
uniform float u_pixelRadius;
varying vec2 v_texCoords;

// Smoke plus aura, each low-resolution pixel shown as a dot of radius u_pixelRadius.
void main() {
    vec2 offset = mod(v_texCoords, u_pixelSize) - 0.5 * u_pixelSize;
    float inside = step(length(offset), u_pixelRadius);
    gl_FragColor = inside * (texture2D(u_texture, v_texCoords) + texture2D(u_textureAura, v_texCoords));
}
