#ifdef GL_ES
precision mediump float;
#endif
uniform vec4 u_color;
uniform float u_edge0;
uniform float u_edge1;
uniform vec2 u_screenCenter;

// Covers with u_color from u_edge0 (clear) to u_edge1 (covered), by distance from the centre.
void main() {
    float d = distance(gl_FragCoord.xy, u_screenCenter);
    float cover = clamp((d - u_edge0) / (u_edge1 - u_edge0), 0.0, 1.0);
    gl_FragColor = vec4(u_color.rgb, u_color.a * cover);
}
