// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
uniform sampler2D tex1;

void main() {
  vec3 c = texture2D(rgb_tex, interp_tc).rgb;
  c = mix(c, vec3(1.0), 0.1) * vec3(1.0, 0.95, 1.05);
  c = mix(c, c * texture2D(tex1, interp_tc).rgb, 0.2);
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
