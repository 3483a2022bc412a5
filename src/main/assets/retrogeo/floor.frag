#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec4 u_color;
uniform float u_baseDarkness;
varying vec2 v_texCoords;

// Placeholder: the floor texture in the line colour, darkened by u_baseDarkness.
void main() {
    vec4 color = u_color * texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(color.rgb * (1.0 - u_baseDarkness), color.a);
}
