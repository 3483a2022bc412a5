#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform float u_chromaticShift;
varying vec2 v_texCoords;

// Placeholder: red and blue read u_chromaticShift apart.
void main() {
    vec4 color = texture2D(u_texture, v_texCoords);
    color.r = texture2D(u_texture, v_texCoords + vec2(u_chromaticShift, 0.0)).r;
    color.b = texture2D(u_texture, v_texCoords - vec2(u_chromaticShift, 0.0)).b;
    gl_FragColor = color;
}
