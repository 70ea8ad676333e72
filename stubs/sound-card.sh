#!/usr/bin/env bash
# Stand-in for a sound card, for machines that have none: a PulseAudio daemon
# with a null sink, which ALSA (and so Java Sound's Clip) plays into at
# real-time pace. A loopback of silence keeps the sink's latency low, so that
# a clip's position moves as it plays. Installs pulseaudio and
# libasound2-plugins where missing; does nothing where PulseAudio already runs.
set -e
if ! dpkg -s pulseaudio libasound2-plugins >/dev/null 2>&1; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q pulseaudio libasound2-plugins
fi
pulseaudio --check 2>/dev/null && exit 0
pulseaudio --start --exit-idle-time=-1 -n --load=module-native-protocol-unix \
    --load=module-null-sink --load="module-null-source source_name=silence" \
    --load="module-loopback source=silence sink=null latency_msec=20"
# wait until the sink's latency is below 100 ms
for i in $(seq 100); do
    pactl list sinks | grep -q "Latency: [0-9]\{1,5\} usec" && break
    sleep 0.1
done
