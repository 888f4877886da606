#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate, valid for every host name in stubs/server/hosts.
# The same file is the tests' trust store (see the surefire argLine in pom.xml); it is made at build time, not committed.
ks=target/stub-server.jks
[ -f "$ks" ] && exit 0
mkdir -p target
san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) print "dns:" $i }' stubs/server/hosts | sort -u | paste -sd, -)
keytool -genkeypair -keystore "$ks" -storepass changeit -keypass changeit -alias stub -keyalg RSA -keysize 2048 \
  -dname CN=localhost -validity 3650 -ext "SAN=dns:localhost,$san" >/dev/null 2>&1
