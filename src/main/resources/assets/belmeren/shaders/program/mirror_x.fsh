#version 150

uniform sampler2D DiffuseSampler;
uniform float Strength;

in vec2 texCoord;

out vec4 fragColor;

// Blends the picture with its left-right mirror image by Strength (0 = as is, 1 = mirrored).
void main() {
    vec4 plain = texture(DiffuseSampler, texCoord);
    vec4 mirrored = texture(DiffuseSampler, vec2(1.0 - texCoord.x, texCoord.y));
    fragColor = vec4(mix(plain.rgb, mirrored.rgb, clamp(Strength, 0.0, 1.0)), 1.0);
}
