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
  float l = dot(rgbAt(interp_tc), vec3(0.299, 0.587, 0.114));
  vec2 p = gl_FragCoord.xy;
  vec3 c = vec3(1.0);
  if (l < 0.8 && mod(p.x + p.y, 10.0) < 1.0) c = vec3(0.0);
  if (l < 0.6 && mod(p.x - p.y, 10.0) < 1.0) c = vec3(0.0);
  if (l < 0.4 && mod(p.x + p.y - 5.0, 10.0) < 1.0) c = vec3(0.0);
  if (l < 0.2 && mod(p.x - p.y - 5.0, 10.0) < 1.0) c = vec3(0.0);
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
