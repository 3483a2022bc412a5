#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
varying vec4 v_color;
varying vec2 v_texCoords;

// Placeholder: the columns' light squared for contrast, in the tint colour.
void main() {
    vec4 light = texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(v_color.rgb * light.rgb * light.rgb, 1.0);
}
