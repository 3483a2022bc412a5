#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform float u_opaqueness;
varying vec4 v_color;
varying vec2 v_texCoords;

// Premultiplied: additive where u_opaqueness is 0, covering where it is 1.
void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(color.rgb * color.a, color.a * u_opaqueness);
}
