#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
varying vec4 v_color;
varying vec2 v_texCoords;

// Placeholder: the reflected glow added to the quad's colour.
void main() {
    vec4 glow = texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(v_color.rgb + glow.rgb * 0.5, v_color.a);
}
