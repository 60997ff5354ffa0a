precision mediump float;
varying vec2 interp_tc;
uniform sampler2D y_tex;
uniform sampler2D u_tex;
uniform sampler2D v_tex;
uniform sampler2D tex1;
uniform sampler2D tex2;
uniform sampler2D tex3;

vec3 rgbAt(vec2 tc) {
  float y = texture2D(y_tex, tc).r;
  float u = texture2D(u_tex, tc).r - 0.5;
  float v = texture2D(v_tex, tc).r - 0.5;
  return vec3(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u);
}

void main() {
  vec3 c = rgbAt(interp_tc) * vec3(1.1, 1.05, 0.95) + 0.03;
  c = mix(c, c * texture2D(tex3, interp_tc).rgb, 0.15);
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
