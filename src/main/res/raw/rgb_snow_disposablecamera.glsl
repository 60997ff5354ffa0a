// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
uniform sampler2D tex1;
uniform sampler2D tex2;

void main() {
  vec3 c = texture2D(rgb_tex, interp_tc).rgb * vec3(1.1, 1.0, 0.85);
  c = mix(c, c * texture2D(tex1, interp_tc).rgb, 0.15);
  c += (texture2D(tex2, interp_tc * 3.0).rgb - 0.5) * 0.08;
  float d = distance(interp_tc, vec2(0.5));
  c *= 1.0 - 0.6 * d * d;
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
