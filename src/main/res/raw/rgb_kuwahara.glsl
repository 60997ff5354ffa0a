// RGB_FRAGMENT_SHADER
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec2 size = vec2(360.0000, 640.0000);
  vec2 px = 2.0 / size;
  vec3 c = vec3(0.0);
  float best = 10.0;
  for (int q = 0; q < 4; q++) {
    vec2 dir = vec2(q == 0 || q == 2 ? -1.0 : 1.0, q < 2 ? -1.0 : 1.0);
    vec3 m = vec3(0.0);
    vec3 s = vec3(0.0);
    for (int i = 0; i <= 2; i++)
      for (int j = 0; j <= 2; j++) {
        vec3 t = texture2D(rgb_tex, interp_tc + dir * vec2(float(i), float(j)) * px).rgb;
        m += t;
        s += t * t;
      }
    m /= 9.0;
    vec3 v = s / 9.0 - m * m;
    float var = v.r + v.g + v.b;
    if (var < best) {
      best = var;
      c = m;
    }
  }
  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
