#!/usr/bin/env bash
# The WebDAV server the plug-in talks to in the tests and the example: Debian's apache2 with
# mod_dav on 127.0.0.1, serving target/webdav/www.
#   http  127.0.0.1:18080  /       open folder (/example holds two files and a folder)
#                          /auth/  Basic authentication, davuser / davpass
#   https 127.0.0.1:18443  the same folders, self-signed certificate for "localhost" only
#   proxy 127.0.0.1:18128  forward HTTP proxy, proxy user proxyuser / proxypass
# Usage: webdav-server.sh start | stop | run COMMAND...  (run: start, run the command, stop)
set -u
cd "$(dirname "$0")"
RUN="$PWD/target/webdav"
MODULES=/usr/lib/apache2/modules

stop() {
  if [ -f "$RUN/httpd.pid" ]; then
    kill "$(cat "$RUN/httpd.pid")" 2>/dev/null
    for _ in $(seq 50); do [ -f "$RUN/httpd.pid" ] || break; sleep 0.1; done
  fi
}

start() {
  stop
  [ -L "$RUN/www" ] && rm -rf "$(dirname "$(readlink "$RUN/www")")"
  rm -rf "$RUN/www" "$RUN/access.log"
  mkdir -p "$RUN"
  # what the server reads or writes as www-data: under target/ when it can reach it
  DATA="$RUN"
  if [ "$(id -u)" = 0 ] && ! runuser -u www-data -- test -x "$RUN"; then
    DATA="$(mktemp -d /tmp/webdav.XXXXXX)"
    chmod 755 "$DATA"
    ln -s "$DATA/www" "$RUN/www"
  fi
  WWW="$DATA/www"
  mkdir -p "$WWW/example/docs" "$WWW/auth" "$DATA/lock"
  echo "first file" > "$WWW/example/readme.txt"
  echo "second file, a little longer" > "$WWW/example/notes.txt"
  echo "behind Basic authentication" > "$WWW/auth/secret.txt"
  htpasswd -cb "$DATA/dav.passwd" davuser davpass 2>/dev/null
  htpasswd -cb "$DATA/proxy.passwd" proxyuser proxypass 2>/dev/null
  openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=localhost \
    -addext subjectAltName=DNS:localhost -keyout "$RUN/key.pem" -out "$RUN/cert.pem" 2>/dev/null
  USER_LINES=""
  if [ "$(id -u)" = 0 ]; then
    chown -R www-data:www-data "$WWW/" "$DATA/lock"
    USER_LINES="User www-data
Group www-data"
  fi
  cat > "$RUN/httpd.conf" <<EOF
ServerRoot "$RUN"
ServerName 127.0.0.1
DefaultRuntimeDir "$RUN"
PidFile "$RUN/httpd.pid"
ErrorLog "$RUN/error.log"
LogLevel warn
$USER_LINES
LoadModule mpm_event_module $MODULES/mod_mpm_event.so
LoadModule authz_core_module $MODULES/mod_authz_core.so
LoadModule authn_core_module $MODULES/mod_authn_core.so
LoadModule authn_file_module $MODULES/mod_authn_file.so
LoadModule authz_user_module $MODULES/mod_authz_user.so
LoadModule auth_basic_module $MODULES/mod_auth_basic.so
LoadModule dav_module $MODULES/mod_dav.so
LoadModule dav_fs_module $MODULES/mod_dav_fs.so
LoadModule ssl_module $MODULES/mod_ssl.so
LoadModule socache_shmcb_module $MODULES/mod_socache_shmcb.so
LoadModule proxy_module $MODULES/mod_proxy.so
LoadModule proxy_http_module $MODULES/mod_proxy_http.so
Listen 127.0.0.1:18080
Listen 127.0.0.1:18443
Listen 127.0.0.1:18128
CustomLog "$RUN/access.log" "%m %U \"%{Range}i\" %>s %B %{local}p"
DavLockDB "$DATA/lock/DavLock"
DocumentRoot "$WWW"
<Directory "$WWW">
  Dav On
  Require all granted
</Directory>
<Directory "$WWW/auth">
  AuthType Basic
  AuthName "WebDAV"
  AuthBasicProvider file
  AuthUserFile "$DATA/dav.passwd"
  Require valid-user
</Directory>
<VirtualHost 127.0.0.1:18443>
  SSLEngine on
  SSLCertificateFile "$RUN/cert.pem"
  SSLCertificateKeyFile "$RUN/key.pem"
</VirtualHost>
<VirtualHost 127.0.0.1:18128>
  ProxyRequests On
  <Proxy "*">
    AuthType Basic
    AuthName "Proxy"
    AuthBasicProvider file
    AuthUserFile "$DATA/proxy.passwd"
    Require valid-user
  </Proxy>
</VirtualHost>
EOF
  /usr/sbin/apache2 -f "$RUN/httpd.conf" -k start || return 1
  for _ in $(seq 50); do [ -f "$RUN/httpd.pid" ] && return 0; sleep 0.1; done
  cat "$RUN/error.log"; return 1
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  run) shift; start || exit 1; "$@"; rc=$?; stop; exit $rc ;;
  *) echo "usage: $0 start | stop | run COMMAND..." >&2; exit 2 ;;
esac
