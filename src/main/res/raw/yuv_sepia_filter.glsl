precision mediump float;
varying vec2 interp_tc;
uniform sampler2D y_tex;
uniform sampler2D u_tex;
uniform sampler2D v_tex;

vec3 rgbAt(vec2 tc) {
  float y = texture2D(y_tex, tc).r;
  float u = texture2D(u_tex, tc).r - 0.5;
  float v = texture2D(v_tex, tc).r - 0.5;
  return vec3(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u);
}

void main() {
  vec3 c = rgbAt(interp_tc);
  c = vec3(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)), dot(c, vec3(0.272, 0.534, 0.131)));
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
