#!/usr/bin/env bash
# One command: build + test the app with plain Maven, Debian's aapt and Robolectric.
#   ./build.sh                 -> all tests (RunApp excluded)
#   ./build.sh -Dtest=SomeTest -> one test class
# Needs Java 17, Maven, and Debian's aapt + android-framework-res (installed here when missing).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q aapt android-framework-res
fi
rm -rf target/surefire-reports
rc=0
mvn -q -B test "$@" || rc=$?
# closing line from surefire's reports (mvn -q hides surefire's own summary)
if ls target/surefire-reports/TEST-*.xml >/dev/null 2>&1; then
  cat target/surefire-reports/TEST-*.xml | grep -o '<testsuite [^>]*>' | awk '
    { for (i = 1; i <= NF; i++) { split($i, kv, "="); gsub(/["\/>]/, "", kv[2]); v[kv[1]] += kv[2] } }
    END { printf "%d passed, %d failed, %d skipped\n", v["tests"] - v["failures"] - v["errors"] - v["skipped"], v["failures"] + v["errors"], v["skipped"] }'
fi
exit $rc
