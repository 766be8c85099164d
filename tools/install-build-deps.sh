#!/usr/bin/env bash
# Installs what the build needs besides Java 17 and Maven: Debian's aapt (v1), the framework
# resources it links against, and unzip.
set -euo pipefail
need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq "${need[@]}"
fi
aapt v
