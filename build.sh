#!/usr/bin/env bash
# Builds and runs the tests: bash build.sh [extra mvn args]
# Installs Debian's aapt, android-framework-res and unzip when missing (needs root).
set -euo pipefail
cd "$(dirname "$0")"

need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi

mvn -B clean test "$@"
