#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec4 u_color;
varying vec4 v_color;
varying vec2 v_texCoords;

void main() {
    float alpha = u_color.a * texture2D(u_texture, v_texCoords).a;
    gl_FragColor = vec4(u_color.rgb * alpha, alpha);
}
